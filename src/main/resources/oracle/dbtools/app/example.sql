-- SqlCompleter main completes at mark.
select e.last_name, d.department_name
from employees e join !
